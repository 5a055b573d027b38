/*
 * Capture screen subclass that MainActivity hands to the QR scanner.
 */
package com.obmeria.ujiandigital

import com.journeyapps.barcodescanner.CaptureActivity

class PortraitCaptureActivity : CaptureActivity()
