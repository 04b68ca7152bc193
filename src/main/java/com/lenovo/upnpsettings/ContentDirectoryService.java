package com.lenovo.upnpsettings;

/**
 * The content directory service the device DeviceServer advertises carries. Nothing browses it, so
 * it has no actions.
 */
public class ContentDirectoryService {
}
