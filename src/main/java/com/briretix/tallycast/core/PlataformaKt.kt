package com.briretix.tallycast.core
