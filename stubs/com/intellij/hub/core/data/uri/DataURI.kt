// Stand-in for the sign-in service's data URI (com.intellij.hub.core.data.uri.DataURI).
package com.intellij.hub.core.data.uri

class DataURI(uri: String) : jetbrains.jetpass.core.image.DataURI(uri)
