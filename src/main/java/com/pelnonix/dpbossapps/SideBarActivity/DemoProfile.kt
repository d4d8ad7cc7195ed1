package com.pelnonix.dpbossapps.SideBarActivity

import com.pelnonix.dpbossapps.Utils.BaseActivity

/** Opens with its title: the first commit shows nothing of its content. */
class DemoProfile : BaseActivity()
