package com.jaltara.snapwhen.ui.component.share
