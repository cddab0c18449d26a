/*
 * Calls onLoadMore when a RecyclerView driven by a LinearLayoutManager is scrolled down to its
 * last item. After each request, loading stays true until the item count grows, and a shrinking
 * count resets the page, so each growth allows one new request.
 */
package br.com.dorvolix.eventostim;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 2;

    private int currentPage = 0;

    private int previousTotalItemCount = 0;

    private boolean loading = true;

    private int startingPageIndex = 0;

    LinearLayoutManager mLayoutManager;
    
    private int firstVisibleInListview;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        // Captured at construction; isScrollToDown compares against it, then keeps the newer one.
        this.firstVisibleInListview = this.mLayoutManager.findFirstVisibleItemPosition();        
    }
    
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        
    	int totalItemCount = mLayoutManager.getItemCount();

        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

        // A smaller count means the list was replaced, so paging restarts. An empty list stays in
        // the loading state until its first items arrive.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // With visibleThreshold 2 and 20 items, a last visible position of 18 gives 20, which is
        // not above 20, while 19 gives 21, so a load starts only once the final item is on screen.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            
        	if(isScrollToDown()){
        		
        		currentPage++;
                onLoadMore(currentPage, totalItemCount, view);
                loading = true;
        		
        	}
            
        }       
        
    }
    
    /**
     * Every call moves the stored position, so a call from outside onScrolled changes the result
     * of the next down check.
     */
    public boolean isScrollToDown(){
    	
        int firstVisibleItem = this.mLayoutManager.findFirstVisibleItemPosition();

        // Down when the first visible position has not gone back since the last call
        boolean paraBaixo = firstVisibleItem >= firstVisibleInListview;
        firstVisibleInListview = firstVisibleItem;
        return paraBaixo;
    	
    }

    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
    
}
