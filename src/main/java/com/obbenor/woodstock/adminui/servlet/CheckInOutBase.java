package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.ui.servlet.ServletBase;

/**
 * Base of the admin servlets that hand files to the browser or take them from it (a process
 * document, a checked-out resource): the session check, the request dump and the next page of
 * ServletBase.
 */
public class CheckInOutBase extends ServletBase {
}
