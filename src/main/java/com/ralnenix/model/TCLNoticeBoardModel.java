package com.ralnenix.model;

/**
 * An entry of the notice board lists. The lists are only declared; no entry is read.
 */
public class TCLNoticeBoardModel {
}
