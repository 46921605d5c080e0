/*
 * Shared string constants grouped by use: category keys and placeholders, a mixtape URL pattern, a
 * default user image, HTML selector and attribute names, and sign-in provider names and
 * identifiers.
 */
package com.mk.sign.utilities

// ****    CATEGORIES
// *********************************
const val CATEGORY_PLACEHOLDER = "[type]"
const val CATEGORY_VALUE_PLACEHOLDER = "[CATEGORY]"
/**
 * These keys back the Categories enum; CATEGORY_USER is not among them.
 */
const val CATEGORY_ARTIST = "artist"
const val CATEGORY_TRACK = "track"
const val CATEGORY_SPOTIFYCHARTS = "spotifycharts"
const val CATEGORY_PLAYLIST = "playlist"
const val CATEGORY_SHOW = "show"
const val CATEGORY_EPISODE = "episode"
const val CATEGORY_ALBUM = "album"
const val CATEGORY_MIXTAPE = "mixtape"
const val CATEGORY_USER = "user"

/**
 * Matches a Spotify station URL of the form station/user/<digits>/cluster/<digits>; group 2
 * captures the user digits and group 3 the cluster digits, each from 0 to 40 digits long.
 */
const val REGEX_MIXTAPE = "(open.spotify.com/station/user/([0-9]{0,40})/cluster/([0-9]{0,40}))"

const val UNKNOWN_USER_IMAGE = "https://s-media-cache-ak0.pinimg.com/564x/fd/0c/55/fd0c559856ca991e9e28937dc802f0b0.jpg"

// ****    JSOUP
// *********************************
const val EPISODE_SHOW_DIV = "div.media-bd>"
const val DOC_TITLE_PRIMARY = "primary-title"
const val DOC_TITLE_SECONDARY = "secondary-title"
const val STYLE = "style"
const val DOC_IMAGE_ID = "cover-img"
const val DOC_IMAGE_ART_ID = "cover-art-image"
const val DOC_IMAGE_SRC = "src"

// ****    AUTHENTICATION
// *********************************

const val GOOGLE_PLAY_STORE = "Google Play Store"
const val INSTAGRAM = "Instagram"

// Firebase auth
const val SIGN_OUT_FIREBASE = "firebase"
/**
 * Same value as PROVIDER_TWITTER below.
 */
const val SIGN_OUT_TWITTER = "twitter.com"
const val SIGN_OUT_GOOGLE = "google.com"
const val SIGN_OUT_FACEBOOK = "facebook.com"

// Twitter login
const val PROVIDER_TWITTER = "twitter.com"
const val TWIITER = "Twitter"
const val TWITTER_IMAGE_NORMAL = "_normal"

const val GOOGLE_PLUS = "Google Plus"

const val TWITTER_KEY = "LXlfJ7ljJAwUz/CxNyaWyCYbeCVUacf/FHUqq+4OZFk="
const val TWITTER_SECRET = "yDR/fxuuDFbZ66FfBlFlRDDMHw3VY6Q07x29jslLZZrHQlyeCxsi7hmdEGBGXgeI5Mr2ar1aLVJKc43YjmM8pt=="
const val TWITTER_CRYPT_KEY = "YOUR_TWITTER_CRYPT_KEY"
