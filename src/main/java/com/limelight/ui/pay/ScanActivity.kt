/*
 * Declares an activity with no behaviour beyond AppCompatActivity's own.
 */
package com.limelight.ui.pay

import androidx.appcompat.app.AppCompatActivity

class ScanActivity : AppCompatActivity(){}
