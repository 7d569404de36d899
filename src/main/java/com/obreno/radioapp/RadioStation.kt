package com.obreno.radioapp

/**
 * Every field is nullable and has a default, so an instance can be built with no arguments.
 * StationIndex defaults to -1.
 */
data class RadioStation(var Title:String?="", var Url:String?="", var Icon:String?="", var Description:String?="",
var StationIndex:Int?=-1)
