package com.jaltara.snapwhen.ui.page.feedback
