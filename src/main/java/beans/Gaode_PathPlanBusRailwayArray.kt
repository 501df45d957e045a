/*
 * Wraps one untyped spaces value; equality, hashing and text output all come from that value
 * alone.
 */
package beans

data class Gaode_PathPlanBusRailwayArray(var spaces: Any) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Gaode_PathPlanBusRailwayArray) return false

        // Two instances match only when spaces.equals agrees.
        if (spaces != other.spaces) return false

        return true
    }

    override fun hashCode(): Int {
        return spaces.hashCode()
    }


    override fun toString(): String {
        return "Gaode_PathPlanBusRailwayArray(spaces=$spaces)"
    }
}
