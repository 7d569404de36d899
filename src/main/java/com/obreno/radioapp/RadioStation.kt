package com.obreno.radioapp

/**
 * Every field is nullable and has a default, so an instance can be built with no arguments.
 * stationIndex defaults to -1.
 */
data class RadioStation(var title:String?="", var url:String?="", var icon:String?="", var description:String?="",
var stationIndex:Int?=-1)
