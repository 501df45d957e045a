/*
 * Describes one step of a route plan: an instruction, road name, direction, distance, travel time
 * and indexes into the route polyline. Equality, hashing and text output are written by hand so
 * that the polyline_idx array is handled by its contents.
 */
package beans

data class Tencent_PathPlanStep(
        //步骤说明
        var instruction: String,
        //线路轨迹折线坐标点索引
        var polyline_idx: Array<Double>,
        //道路名称
        var road_name: String,
        /*方向说明，取值范围：东、南、西、北、东北、东南、西北、西南、	*/
        var dir_desc: String,
        //起点道路的路段距离
        var distance: Int,
        //起点道路的路段行驶时间
        var duration: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only objects of exactly this runtime class can be equal.
        if (other?.javaClass != javaClass) return false

        other as Tencent_PathPlanStep

        if (instruction != other.instruction) return false
        // Arrays compare by reference by default, so the elements are compared one by one.
        if (!polyline_idx.contentEquals(other.polyline_idx)) return false
        if (road_name != other.road_name) return false
        if (dir_desc != other.dir_desc) return false
        if (distance != other.distance) return false
        if (duration != other.duration) return false

        return true
    }

    override fun hashCode(): Int {
        var result = instruction.hashCode()
        // This content hash matches the content comparison in equals.
        result = 31 * result + polyline_idx.contentHashCode()
        result = 31 * result + road_name.hashCode()
        result = 31 * result + dir_desc.hashCode()
        result = 31 * result + distance
        result = 31 * result + duration
        return result
    }

    override fun toString(): String {
        return "Tencent_PathPlanStep(instruction=$instruction, polyline_idx=${polyline_idx.contentToString()}, road_name=$road_name, dir_desc=$dir_desc, distance=$distance, duration=$duration)"
    }


}
