package com.sylavo.expensecapture.ui.home

/** The home screen's reorderable sections, in their default order. */
enum class HomeSection { HERO, STATS, INSIGHT, QUICK_ACTIONS, RECENT, EXPLORE }
