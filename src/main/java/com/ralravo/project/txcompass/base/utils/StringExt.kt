package com.ralravo.project.txcompass.base.utils

/** 是否为数字（可带符号和小数点） */
fun String.isNumeric(): Boolean = trim().toDoubleOrNull() != null
