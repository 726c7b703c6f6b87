package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * 故事首页的专辑和轮播图
 */
public class MediaAlbumsBean {

    private List<AlbumBean> albums;
    private List<CarouselBean> carousel_figures;

    public List<AlbumBean> getAlbums() {
        return albums;
    }

    public List<CarouselBean> getCarousel_figures() {
        return carousel_figures;
    }
}
