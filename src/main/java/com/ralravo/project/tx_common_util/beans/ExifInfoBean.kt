package com.ralravo.project.tx_common_util.beans

/**
 * 照片 EXIF 中的 GPS 位置：度分秒有理数串（"d/1,m/1,s/100"）或十进制度，高程为米
 */
class ExifInfoBean(var latitude: String = "", var longitude: String = "", var altitude: String = "")
