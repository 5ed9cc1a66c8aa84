/*
 * Empty activity; SplashscreenTest expects the splash screen to start it next.
 */
package com.melvaza.vsnap_updateapplication

import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity()
