/*
 * Extension helpers on LSJFeature for adding a typed attribute field with its value, dumping all
 * fields as text, and reading a marker geometry's position. addField builds an LSJFieldDefn and an
 * LSJVariant from the same EnumFieldType. It then registers the definition before setting the
 * value by that field's name, so the value step relies on the field already existing.
 * fieldToString reads each field back through its definition name.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.EnumFieldType
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJFieldDefn
import com.SolneVia.Globe.LSJGeoMarker
import com.SolneVia.Globe.LSJPoint3d
import com.SolneVia.Globe.LSJVariant
import java.util.Calendar
import java.util.Date

/**
 * @description
 * 值为变参数值类型   ||    type类型
 * string           || Text
 * short           || INT16
 * boolean       || Boolean
 * byte           || Byte
 * double        || Double
 * float          || Float
 * int            ||  INT32
 * long          || INT64
 * Calendar    || Time
 * java.util.Date || Date
 *
 * @param type  新增字段属性的类型
 * @param fieldName 字段名称
 * @param defaultValue 字段默认值
 * @param value  字段值 ,类型上边已经罗列
 */
fun LSJFeature.addField(fieldName: String, defaultValue: String, value: Any, type: EnumFieldType) {
    //     一个字段属性信息
    var fieldDefn = LSJFieldDefn()
    fieldDefn.name = fieldName//eg:”Object”
    fieldDefn.type = type//EnumFieldType.Text或INT16等
    fieldDefn.defaultValue = defaultValue
    var fieldValue = LSJVariant()
    try {
        // The value must already be the boxed type that matches type. For example, an Int 5 passed
        // with EnumFieldType.Double fails the cast and throws ClassCastException before anything
        // is added to the feature.
        when (type) {
            EnumFieldType.Text -> {
                // Only text fields get an explicit width of 255.
                fieldDefn.width = 255
                fieldValue.string = value as String
            }
            EnumFieldType.Date -> {
                // A Date is wrapped in a Calendar because both Date and Time fields are stored
                // through setTime.
                var date = value as Date
                var calendar = Calendar.getInstance()
                calendar.time = date
                fieldValue.setTime(calendar)
            }
            EnumFieldType.Time -> {
                fieldValue.setTime(value as Calendar)
            }
            EnumFieldType.Double -> {
                var data: Double = value as Double
                fieldValue.setDouble(data)
            }
            EnumFieldType.Float -> {
                var data: Float = value as Float
                fieldValue.setFloat(data)
            }
            EnumFieldType.Boolean -> {
                // Booleans are stored as a 32-bit integer: true becomes 1 and false becomes 0.
                var isCheck: Int = if (value as Boolean) {
                    1
                } else {
                    0
                }
                fieldValue.setInt32(isCheck)
            }
            EnumFieldType.Byte -> {
                var boo = value as Byte
                fieldValue.setBype(boo)
            }
            EnumFieldType.INT16 -> {
                var boo = value as Short
                fieldValue.setInt16(boo)
            }
            EnumFieldType.INT32 -> {
                var boo = value as Int
                fieldValue.setInt32(boo)
            }
            EnumFieldType.INT64 -> {
                var boo = value as Long
                fieldValue.setInt64(boo)
            }
            else -> {
                // Unlisted types throw before addField runs, so the feature is left unchanged.
                throw  UnsupportedOperationException("this type field had not be supported,please use new LSJFieldDefn() to realize! ")
            }
        }

        //添加字段
        this.addField(fieldDefn)

        //添加字段值
        this.setValue(fieldDefn.name, fieldValue)
    } catch (e: Exception) {
        throw e
    }
}

/**
 * @description 返回所有字段字符串
 * @return
 */
fun LSJFeature.fieldToString(): String {

    val fiedCount = this.fieldCount
    var result = StringBuilder()
    // When fieldCount is 0 the range is empty and an empty string is returned.
    for (index in 0..fiedCount - 1) {
        val fieldDefName = this.getFieldDefn(index).name

        // Every value is read through .string, whatever its variant type.
        val filedValue = this.getValue(fieldDefName).string

        result.append("filedName:" + fieldDefName + ",filedValue:" + filedValue + "\n")
    }
    return result.toString()
}


fun LSJFeature.getLSJGeoMarkerPoint(): LSJPoint3d? {
    val point = LSJPoint3d()
    val geometry = geometry
    // Geometries other than LSJGeoMarker give null. A marker's x, y and z are copied into a new
    // LSJPoint3d.
    if (geometry is LSJGeoMarker) {
        val point3d = geometry as LSJGeoMarker
        point.x = point3d.x
        point.y = point3d.y
        point.z = point3d.z
        return point
    }
    return null
}
