package com.obbenor.woodstock.install.utils;

import com.obbenor.woodstock.install.antinstaller.validate.utils.OSObject;

/**
 * The operating system objects of the Unix family (HPUXObject ...).
 */
public abstract class UnixObject extends OSObject
{
}
