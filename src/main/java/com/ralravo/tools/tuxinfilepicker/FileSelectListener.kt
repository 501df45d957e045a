package com.ralravo.tools.tuxinfilepicker

/** 文件选择监听 */
interface FileSelectListener
