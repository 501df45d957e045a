package beans

/**
 * The bus part of a transit segment: the bus lines that can be taken.
 */
data class Gaode_PathPlanBusBus(var buslines: Any)
