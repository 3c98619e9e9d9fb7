/*
 * An empty Kotlin class with no constructor parameters or members.
 */
package com.gardatia.profile

class Implementation
