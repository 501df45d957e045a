package com.ralravo.project.tx_watercamerax.water_databean

/** EventBus: the template picked in WaterTemplateActivity (null = no watermark). */
class addWaterTemplate(val template: WaterTemplateBean?)

/** EventBus: a template was saved in the editor; bean is its first block. */
class updateWaterTemplate(val bean: WaterOutViewBean)

/** EventBus (sticky): edit templateList[position] in WaterTemplateConfigerActivity. */
class EditWaterTemplate(val templateList: List<WaterTemplateBean>, val position: Int)
