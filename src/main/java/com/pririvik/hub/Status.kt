/*
 * Four states: pending, downloading, and the end states completed and failed.
 */
package com.pririvik.hub

enum class Status { DOWNLOADING, COMPLETED, FAILED, PENDING }
