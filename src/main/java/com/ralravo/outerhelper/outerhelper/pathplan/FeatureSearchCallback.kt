/*
 * Declares FeatureSearchCallback as a SearchCallback<T> subtype that adds no members of its own.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

interface FeatureSearchCallback<T>:SearchCallback<T>
