/*
 * An empty model class that declares no fields or methods.
 */
package com.gardatia.model;

public class KernelSettings {
}
