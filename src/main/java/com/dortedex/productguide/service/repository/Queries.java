/*
 * Holds native SQL Server query text as constants; SubProductRepository runs FETCH_COUNT for
 * unread counts.
 */
package com.dortedex.productguide.service.repository;

/**
 * This interface stores all the query to be used in PG 
 *
 */
public interface Queries {
	
	
	
	/**
	 * Anchors each listed folder of the root with count 0, walks its descendants scoring 1 per
	 * unread file, then sums per starting folder; MAXRECURSION 3 fails the statement past three
	 * recursive steps.
	 */
	String FETCH_COUNT="WITH SubProducts (start_id, id, parent_id, read_count) "
						+ "AS ( SELECT sp.id, sp.id, sp.parent_id, 0 "
						+ "FROM neo_engagepro_sub_product sp "
						+ "WHERE sp.id IN (:subProducts) "
						+ "AND root_id=:rootId "
						+ "AND [type]='folder' "
						+ "UNION ALL ( "
						+ "SELECT p.start_id, s.id, s.parent_id, "
						+ "CASE WHEN (is_read = 'false' "
						+ "AND [type]='file') THEN 1 ELSE 0 END AS read_count "
						+ "FROM neo_engagepro_sub_product s "
						+ "INNER JOIN SubProducts p ON p.id = s.parent_id ) ) "
						+ "SELECT start_id as id, SUM(read_count) as unreadCount "
						+ "FROM SubProducts ss GROUP BY start_id OPTION (MAXRECURSION 3)";
}
