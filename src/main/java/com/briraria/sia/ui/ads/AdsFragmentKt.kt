package com.briraria.sia.ui.ads
