package com.dortedex.productguide.service.projection;

import com.dortedex.productguide.service.entity.Expert;

import java.sql.Timestamp;
import java.util.List;

/**
 * This projection making interface to get values from the database in various Java objects. 
 *
 */
public interface ProductGuideProjection {
	/**
	 * This interface is used to map value of SubProduct as level, type, rootId and path
	 *
	 */
	interface SubProductDetails {
		/**
		 * Getter names must match the query column aliases, since Spring Data binds projection
		 * values by name.
		 */
		int getLevel();
		String getType();
		long getRootId();
		String getPath();
	}
	/**
	 * This interface is used to map value of SubProduct as type and parentid
	 *
	 */
	interface SubProductInfo {
		String getType();	
		Long getParentId();			
	  }
	/**
	 * This interface is used to map value of Product as Id, Name, isDeleted, type and path
	 *
	 */
	interface BasicFieldModuleProjection {
		Long getId();	
		String getName();	
		/**
		 * The alias must be exactly isDeleted for this getter to pick up the value.
		 */
		boolean getIsDeleted();	
		String getType();
		/**
		 * Some product queries select no type or path column, so results from those queries carry
		 * no value here.
		 */
		String getPath(); 
	  }
	/**
	 * This interface is used to map the basic fields of a product or subproduct along with its item count and update time
	 *
	 */
	interface ProductCountProjection extends BasicFieldModuleProjection{
		/**
		 * Filled from a COUNT column aliased itemCount.
		 */
		Long getItemCount(); 
		Timestamp getUpdatedOn();
	}
	
	/**
	 * This interface is used to map value of subproduct details as subproduct and expert
	 *
	 */
	interface SubproductsAndExpertDetailsWrapper {
		 List<ProductCountProjection> getSubProducts();
	     List<Expert> getExperts();
	  }
	
	/**
	 * This interface is used to map value of Expert as Name, Firstname and lastname
	 *
	 */
	interface ExpertProjection {
		String getName();
	    String getFirstName();
	    String getLastName();
	}
	
	/**
	 * This interface is used to map value of SpocProjection as username, firstname and lastname
	 *
	 */
	interface SpocProjection {
		String getUserName();
	    String getFirstName();
	    String getLastName();
	}
	/**
	 * This interface is used to map value of ProductUnreadCountProjection as id and unreadcount
	 *
	 */
	interface ProductUnreadCountProjection {
	    /**
	     * Matches start_id aliased as id in Queries.FETCH_COUNT.
	     */
	    Long getId();
	    /**
	     * Matches SUM(read_count) aliased as unreadCount; it counts unread files below one folder.
	     */
	    int getUnreadCount();
	}
	

}
