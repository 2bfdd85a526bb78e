package com.ixbeto.moviehistory;

/**
 * Quiz screen of course 202 (step 2). StartActivity opens it with the same extras as
 * MainOXActivity, and it plays the same quiz.
 */
public class Main2Activity extends MainOXActivity {
}
