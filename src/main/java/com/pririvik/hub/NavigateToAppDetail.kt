/*
 * Click callback that navigates to app_detail/<packageName> for its app.
 */
package com.pririvik.hub

import androidx.navigation.NavController

class NavigateToAppDetail(private val navController: NavController, private val app:AppInfo) : () -> Unit{
    override fun invoke() {
        navController.navigate("app_detail/${app.packageName}")
    }
}
