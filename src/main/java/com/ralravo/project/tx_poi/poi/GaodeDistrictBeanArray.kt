/*
 * Base address of the AMap district query, ending in "?" so query parameters can be appended
 * directly.
 */
package com.ralravo.project.tx_poi.poi

val Gapde_District_Base_Url = "https://restapi.amap.com/v3/config/district?"
