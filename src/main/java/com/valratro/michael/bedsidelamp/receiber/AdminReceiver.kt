package com.valratro.michael.bedsidelamp.receiber

import android.app.admin.DeviceAdminReceiver

/**
 * The device admin that "Use now" asks for. Its policy, res/xml/device_admin.xml, is force-lock,
 * which DevicePolicyManager.lockNow needs.
 */
class AdminReceiver : DeviceAdminReceiver()
