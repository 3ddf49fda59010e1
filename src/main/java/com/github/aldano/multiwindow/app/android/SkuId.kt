package com.github.aldano.multiwindow.app.android

enum class SkuId(val id: String)
{
    TIP_S("tip_s"),
    TIP_M("tip_m"),
    TIP_L("tip_l"),

    /**
     * These are Google Play Billing's reserved test IDs, which return fixed responses.
     */
    TEST_PURCHASED("android.test.purchased"),
    TEST_CANCELED("android.test.canceled"),
    TEST_UNAVAILABLE("android.test.item_unavailable")
}
