/*
 * Asks a subclass for the next page when an AbsListView scrolls within minScroll items of its end.
 * paginaAtual counts pages that have arrived and is bumped each time the item count grows, while a
 * shrinking count resets it to paginaInicial.
 */
package br.com.dorvolix.eventostim;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int minScroll = 5;
    private int paginaAtual = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int paginaInicial = 0;

    public EndlessScrollListener() {
    }
    
    public EndlessScrollListener(int minScroll) {
        this.minScroll = minScroll;
    }
    
    public EndlessScrollListener(int minScroll, int paginaInicial) {
        this.minScroll = minScroll;
        this.paginaInicial = paginaInicial;
        this.paginaAtual = paginaInicial;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, 
            int visibleItemCount, int totalItemCount) {
        
        if (totalItemCount < previousTotalItemCount) {
            this.paginaAtual = this.paginaInicial;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) { this.loading = true; }
        }
        
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            paginaAtual++;            
        }
        
        // With the defaults, first 10, visible 6, minScroll 5 and 20 items give 21 >= 20. After
        // the first growth paginaAtual is 1, so onLoadMore(2, 20) runs.
        if (!loading && (firstVisibleItem + visibleItemCount + minScroll >= totalItemCount)) {
            
            // The return value of onLoadMore becomes loading: true waits for the count to grow,
            // while false lets the next scroll event ask again.
            loading = onLoadMore(paginaAtual + 1, totalItemCount);
            
        }
        
    }    
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}    
    public abstract boolean onLoadMore(int page, int totalItemsCount);
    
}
