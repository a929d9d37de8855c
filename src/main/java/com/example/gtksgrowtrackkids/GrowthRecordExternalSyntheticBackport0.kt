package com.example.gtksgrowtrackkids
