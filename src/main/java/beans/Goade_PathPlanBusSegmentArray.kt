/*
 * Groups one segment of a bus route plan: taxi, walking, entrance and exit are kept as untyped
 * values, next to a typed bus part and railway part. Equality, hashing and printing each cover all
 * six fields in declaration order, so two segments match only when every part matches.
 */
package beans

data class Goade_PathPlanBusSegmentArray(

        var taxi: Any,
        var walking: Any,
        var bus: Gaode_PathPlanBusBus,
        var entrance: Any,//下一段公交车的入口（乘降点）名称、位置点
        var exit: Any,
        var railway: Gaode_PathPlanBusRailwayArray

) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Goade_PathPlanBusSegmentArray) return false

        if (taxi != other.taxi) return false
        if (walking != other.walking) return false
        if (bus != other.bus) return false
        if (entrance != other.entrance) return false
        if (exit != other.exit) return false
        if (railway != other.railway) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same six fields that equals checks with a factor of 31, so equal segments
        // always get equal hashes.
        var result = taxi.hashCode()
        result = 31 * result + walking.hashCode()
        result = 31 * result + bus.hashCode()
        result = 31 * result + entrance.hashCode()
        result = 31 * result + exit.hashCode()
        result = 31 * result + railway.hashCode()
        return result
    }

    override fun toString(): String {
        return "Goade_PathPlanBusSegmentArray(taxi=$taxi, walking=$walking, bus=$bus, entrance=$entrance, exit=$exit, railway=$railway)"
    }


}
