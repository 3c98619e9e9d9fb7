package com.gardatia.profile

/**
 * The base of the profile models, built with one optional value.
 */
open class ProfileModel(private val value: Any?)
