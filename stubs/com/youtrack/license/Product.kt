// Stand-in for the licence key reader's Product (com.youtrack.license).
package com.youtrack.license

enum class Product {
    YOUTRACK
}
