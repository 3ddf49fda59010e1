/*
 * Builds the links the app opens: its store listing from the running package name, official site
 * pages, and fixed community links.
 */
package com.github.aldano.multiwindow.app.android

import android.content.Context

object Urls
{
    fun playStore(context: Context) = "https://play.google.com/store/apps/details?id=${context.packageName}"

    enum class OfficialSitePage(val page: String)
    {
        HOME("index.html"),
        FORCE_SPLIT_SCREEN("index.html#enable-split-screen-mode-for-more-apps"),
        PRIVACY_POLICY("privacy_policy.html"),
        FAQ("index.html#frequently-asked-questions")
    }
    // Appends the page's relative path to the site base; section pages add a fragment to
    // index.html.
    fun officialSite(page: OfficialSitePage) = "https://examplestudio.example/app.android.multiwindow/${page.page}"

    fun discord(context: Context) = "https://discord.gg/example"

    fun moreApps(context: Context) = "https://play.google.com/store/apps/developer?id=examplestudio"

    fun reddit(context: Context) = "https://www.reddit.com/r/examplestudioapps/"
}
