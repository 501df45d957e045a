/*
 * Defines a member-less annotation kept at runtime, so reflection can detect it.
 */
package markers

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class Marker
