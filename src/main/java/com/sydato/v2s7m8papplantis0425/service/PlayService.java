/*
 * A service whose behaviour comes entirely from AndLessSrv; it adds no members.
 */
package com.sydato.v2s7m8papplantis0425.service;

import net.avs234.AndLessSrv;

public class PlayService extends AndLessSrv{
}
