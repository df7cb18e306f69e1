/*
 * Holds storage mount paths as public mutable fields; Path_mount and Path_usb2 stay null until
 * assigned.
 */
package com.yf.action;

public class myPath {
	public  String Path_ex = "/storage/extsd";
	public  String Path_sd = "/mnt/sdcard";
	public  String Path_usb = "/storage/usbhost";
	public  String Path_usb1 = "/storage/usbhost1";
	public  String Path_mount;
	public  String Path_usb2;
	public  String Path_usb0 = "/storage/usbhost0";
}
