/*
 * The app detail screen: header, actions, screenshots with a full-screen view, description,
 * similar apps, the review form and the reviews. loadAllData fills the detail, the reviews and the
 * similar apps (the same category, without this app); disposableEffect keeps the installed state
 * current whenever the screen resumes. A private app's password dialog asks for the download link
 * and starts the download.
 */
package com.pririvik.hub

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns as soon as it has launched on the given scope, so neither caller waits for the data: the
 * screen's effect and the review submit action. The three requests run one after another. The
 * detail comes first because the similar-apps filter needs its category.
 */
fun loadAllData(
    scope: CoroutineScope,
    pkg: String,
    detail: MutableState<AppDetailResponse?>,
    reviews: MutableState<List<Review>>,
    similarApps: MutableState<List<AppInfo>>
) {
    scope.launch {
        try {
            val app = ApiClient.api.getAppDetail(pkg)
            detail.value = app
            // Reviews are written right after their own request. If getReviews throws, reviews
            // keeps its old value and the similar-apps request is skipped.
            reviews.value = ApiClient.api.getReviews(pkg).reviews
            // Fetches the whole app list and keeps apps with this app's category and a different
            // package. For example, with this app in "Games", the other "Games" apps stay and this
            // app is dropped.
            similarApps.value = ApiClient.api.getApps().apps.filter { it.category == app.category && it.packageName != pkg }
        } catch (e: Exception) {
            // What has loaded stays shown; a detail that failed leaves the spinner.
        }
    }
}

// Registers an observer that reads the installed state of pkg from the PackageManager on every
// resume (and at once, as the observer catches up with a resumed owner); it is removed on dispose.
fun disposableEffect(
    owner: LifecycleOwner,
    context: Context,
    pkg: String,
    isInstalled: MutableState<Boolean>,
    installedVersionCode: MutableState<Int>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // Reacts only to ON_RESUME, so coming back to the screen after leaving it reads the installed
    // state again.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            val info = try {
                // Flags 0 requests no extra sections; only the package's presence and version code
                // are used.
                context.packageManager.getPackageInfo(pkg, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package is the not-installed case here, not a failure.
                null
            }
            isInstalled.value = info != null
            // 0 stands for "not installed". toInt keeps the low 32 bits of longVersionCode, which
            // hold versionCode.
            installedVersionCode.value = info?.longVersionCode?.toInt() ?: 0
        }
    }
    owner.lifecycle.addObserver(observer)
    return LifecycleObserverDisposable(owner, observer)
}

/**
 * Every holder below is remembered by this composable and passed into the list items, dialogs and
 * effects, so they all read and write the same state.
 */
@Composable
fun AppDetailScreen(navController: NavController, pkg: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val detail = remember { mutableStateOf<AppDetailResponse?>(null) }
    val reviews = remember { mutableStateOf<List<Review>>(emptyList()) }
    val similarApps = remember { mutableStateOf<List<AppInfo>>(emptyList()) }
    val isInstalled = remember { mutableStateOf(false) }
    val installedVersionCode = remember { mutableStateOf(0) }
    val showPasswordDialog = remember { mutableStateOf(false) }
    val fullScreenImage = remember { mutableStateOf<String?>(null) }
    // Starts at 5, so all five stars are lit before the user picks a rating.
    val reviewRating = remember { mutableIntStateOf(5) }
    val reviewText = remember { mutableStateOf("") }
    val isSubmitting = remember { mutableStateOf(false) }

    // Keyed on pkg, so a new pkg runs it again. The requests themselves run on scope, not in this
    // effect's own coroutine.
    LaunchedEffect(pkg) { loadAllData(scope, pkg, detail, reviews, similarApps) }
    // Keyed on lifecycleOwner and pkg. If either changes, the old result is disposed and a new
    // observer is set up for the new values.
    DisposableEffect(
        lifecycleOwner, pkg,
        effect = DisposableEffectLambda(lifecycleOwner, context, pkg, isInstalled, installedVersionCode)
    )

    // Only the detail gates the list. Reviews and similar apps may still be empty when the list
    // first appears.
    if (detail.value == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item { with(AppDetailItemContent(detail, navController)) { Content() } }
        item { AppDetailActionItem(pkg, detail, isInstalled, installedVersionCode, context, scope, showPasswordDialog) }
        // detail.value cannot be null here because of the early return above. A null or empty
        // screenshot list adds no item.
        if (!detail.value!!.screenshots.isNullOrEmpty()) item { with(ScreenshotsItem(detail, fullScreenImage)) { Content() } }
        item { with(DescriptionItem(detail)) { Content() } }
        // The section is left out while the list is empty, for example before loadAllData has
        // reached its last request.
        if (similarApps.value.isNotEmpty()) item { SimilarAppsItem(navController, similarApps)(this) }
        item {
            // A new AppDetailReviewContent is built each time this item composes. It holds only
            // the remembered holders, so the typed text and rating carry over.
            AppDetailReviewContent(scope, context, pkg, reviewRating, reviewText, isSubmitting, detail, reviews, similarApps)(this)
        }
        // Rows are keyed by review id so they keep their identity when a reload replaces the list.
        // Lazy lists reject two items with the same key.
        items(reviews.value, key = { it.id }) { review -> ReviewItem(review) }
    }

    // Composed after the list, so it is drawn above it. Its remembered password and error are
    // dropped when it closes, so reopening starts empty.
    if (showPasswordDialog.value) PasswordDialog(pkg, context, scope, detail, showPasswordDialog)
    // A non-null url opens the viewer. Back, a tap outside or a tap on the image sets it to null
    // again and closes it. usePlatformDefaultWidth = false lets the image fill the screen width.
    fullScreenImage.value?.let { url ->
        Dialog(onDismissRequest = { fullScreenImage.value = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            AsyncImage(
                model = url,
                contentDescription = "Скриншот",
                modifier = Modifier.fillMaxSize().background(Color.Black).clickable { fullScreenImage.value = null }
            )
        }
    }
}

@Composable
private fun ReviewItem(review: Review) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        // Shows the author, then one star character per rating point; rating 4 gives four stars.
        // repeat needs a count of 0 or more.
        Text("${review.author}  ${"★".repeat(review.rating)}", fontWeight = FontWeight.Bold)
        Text(review.comment, fontSize = 14.sp)
        Text(review.created_at, fontSize = 12.sp, color = Color.Gray)
    }
}

// Asks the download link of a private app with the typed password and starts the download; a
// refused password keeps the dialog open and says so.
@Composable
private fun PasswordDialog(
    pkg: String,
    context: Context,
    scope: CoroutineScope,
    detail: MutableState<AppDetailResponse?>,
    show: MutableState<Boolean>
) {
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = { show.value = false },
        // The platform's default dialog width never settles in layout under Robolectric, the app's
        // host here; Material's own width bounds still apply.
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text("Закрытое приложение") },
        text = {
            Column {
                OutlinedTextField(
                    password, { password = it }, label = { Text("Пароль") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation()
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                scope.launch {
                    try {
                        // The typed password goes into the request body as typed, empty or not.
                        val res = ApiClient.api.getDownloadUrl(pkg, DownloadRequest(password))
                        // Retrofit gives a null body for a non-2xx response, so url is null then
                        // as well.
                        val url = res.body()?.apkUrl
                        // Both checks must pass: a 2xx response without apkUrl is treated the same
                        // as a wrong password.
                        if (res.isSuccessful && url != null) {
                            // The dialog is closed before the download starts, so it and its
                            // remembered state leave composition.
                            show.value = false
                            appDetailStartDownload(pkg, scope, detail, context, url)
                        } else {
                            // The dialog stays open with the password still in the field, so the
                            // user can edit it and press again.
                            error = "Неверный пароль"
                        }
                    } catch (e: Exception) {
                        // Network and parsing failures end up here and get a different message
                        // from a refused password.
                        error = "Ошибка получения ссылки"
                    }
                }
            }) { Text("Скачать") }
        },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text("Отмена") } }
    )
}
