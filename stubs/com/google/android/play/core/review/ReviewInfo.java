/* Stand-in for Play Core in-app review (not served here): the ticket for one review flow. */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
