/*
 * Represents one report row as a non-null list of cells.
 */
package com.norsarix.adreport.data.remote.body.adsense

class CellsRowBody(val cells: List<CellBody>)
