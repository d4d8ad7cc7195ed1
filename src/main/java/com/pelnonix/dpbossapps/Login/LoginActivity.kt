package com.pelnonix.dpbossapps.Login

import com.pelnonix.dpbossapps.Utils.BaseActivity

/** Opens with its title: the first commit shows nothing of its content. */
class LoginActivity : BaseActivity()
