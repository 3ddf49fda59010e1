package com.github.aldano.multiwindow.app.android

enum class SkuId(val id: String)
{
    /** The pro version upgrade (the donate item), which removes the ads. */
    PRO_VERSION("pro_version"),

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
