package com.briretix.tallycast.ui.preparacion
