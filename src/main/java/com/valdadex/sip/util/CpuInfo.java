package com.valdadex.sip.util;

/**
 * Basic information about device CPU.
 */
public final class CpuInfo {
	
	/**
	 * ARM instruction set version. Zero if we could not parse it.
	 */
	public int armVersion = 0;
	
	/**
	 * Does the CPU support neon instructions.
	 */
	public boolean hasNeon = false;
	
	/**
	 * Rated performance of this device as per "BogoMIPS" field of CPUInfo. 
	 */
	public float bogoMips = 0f; 
	
}
