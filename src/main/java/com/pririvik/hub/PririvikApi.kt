/*
 * Retrofit declaration of the backend's HTTP endpoints; {pkg} is replaced by the package name.
 */
package com.pririvik.hub

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PririvikApi {
    /**
     * A null query leaves the q parameter out of the URL.
     */
    @GET("api/apps")
    suspend fun getApps(@Query("q") query: String? = null): AppListResponse

    @GET("api/apps/{pkg}")
    suspend fun getAppDetail(@Path("pkg") packageName: String): AppDetailResponse

    /**
     * Wrapped in Response so non-2xx statuses are returned for the caller to check instead of
     * being thrown as HttpException.
     */
    @POST("api/apps/{pkg}/download")
    suspend fun getDownloadUrl(
        @Path("pkg") packageName: String,
        @Body body: DownloadRequest
    ): Response<DownloadResponse>

    @GET("api/apps/{pkg}/reviews")
    suspend fun getReviews(@Path("pkg") packageName: String): ReviewsResponse

    @POST("api/apps/{pkg}/reviews")
    suspend fun addReview(
        @Path("pkg") packageName: String,
        @Body body: ReviewRequest
    ): RateResponse

    @POST("api/login")
    suspend fun login(@Body body: AuthRequest): AuthResponse

    @POST("api/register")
    suspend fun register(@Body body: AuthRequest): AuthResponse

    /**
     * packages is a single string, so callers must join the package names themselves.
     */
    @GET("api/updates")
    suspend fun getUpdates(@Query("packages") packages: String): UpdateResponse

    @POST("api/bug_reports")
    suspend fun sendBugReport(@Body body: BugReportRequest): SimpleResponse
}
