/*
 * Shows a titled 4 by 3 grid of picture cells with an upload button that follows the last picture.
 * Each added path becomes a cell that starts its own upload, and its server path is recorded when
 * the upload reports completion. A cell's tag is its index in pictureItems, and the same index
 * keys the local-path map imgs and the server-path map netImgs. Every removal therefore deletes
 * that index from all three, then shifts higher tags and keys down by one before the cells are
 * repositioned. MyLocationControl turns indexes into rows and columns and picks the button's cell;
 * the cell size and the button come from the first size change, so pictures can be added only
 * after it.
 */
package com.symelin.gym.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symelin.gym.R;
import com.symelin.gym.domain.ImageInfo;
import com.symelin.gym.domain.ItemLocation;
import com.symelin.gym.ui.dialog.UpdateGalaryDialog;
import com.symelin.gym.utils.DensityUtil;
import com.symelin.gym.utils.ImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * 支持多次上传，支持点击大图查看详情，支持删除图片，图片上传成功之后会马上获取图片服务器的图片地址
 * */
public class PictureUploadBar extends LinearLayout implements PictureItem.OnItemClickListener {

    /**
     * Nine pictures fill indexes 0 to 8 of the 12 cells that COL_COUNT by ROW_COUNT gives; the
     * ninth sits at row 2, column 0, where isDismissBtn hides the button.
     */
    private static final int MAX_ITEM = 9;
    private static final int COL_COUNT = 4;
    private static final int ROW_COUNT = 3;
    private static final String TAG = PictureUploadBar.class.getSimpleName();

    /**
     * Picture cells in the order they were added; each cell's tag is kept equal to its index here.
     */
    private ArrayList<PictureItem> pictureItems;

    private GridLayout contentLayout;
    private Context context;
    private TextView title;
    private MyLocationControl myLocationControl;
    private PictureItem uploadBtn;
    /**
     * Left margin in pixels, put on cells in columns 1 to 3.
     */
    private int maxGapSize;
    /**存放图片的地址 key:position value:下载路径**/
    private LinkedHashMap<Integer, String> netImgs;
    /**存放本地图片路径 key:position value:本地路径**/
    private LinkedHashMap<Integer, String> imgs;
    /**
     * Side length in pixels of every cell; zero until the first onSizeChanged.
     */
    private int itemSize;
    /**
     * Set on the first size change so the item size is computed and the button built only once;
     * later size changes keep the first item size.
     */
    private boolean preload = false;

    public PictureUploadBar(final Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        pictureItems = new ArrayList<>();
        imgs = new LinkedHashMap<>();
        netImgs = new LinkedHashMap<>();
        myLocationControl = new MyLocationControl();
        initView();
    }

    public PictureUploadBar(Context context) {
        this(context, null);
    }

    public PictureUploadBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!preload) {
            calculateItemSize(w, h);
            createUploadBtn();
            preload = true;
            // The button is added during layout, so the grid is laid out again afterwards.
            post(new Runnable() {
                @Override
                public void run() {
                    contentLayout.requestLayout();
                }
            });
        }

    }

    private void calculateItemSize(int w, int size) {
        maxGapSize = DensityUtil.dip2px(context, 10);
        //总宽度～左右间隔～间隔
        itemSize = ((w - getPaddingLeft() * 2) - maxGapSize * (COL_COUNT - 1)) / COL_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //获取上传后的接口图片请求参数
    public String getImageRequestString() {
        // Joins server paths in netImgs iteration order, which is the order uploads finished, not
        // grid order; for paths a and b the builder holds "a,b," and cutting at the last comma
        // returns "a,b", while no finished uploads give null.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Integer, String> values : netImgs.entrySet()) {
            builder.append(values.getValue()).append(",");
        }
        String value = builder.toString();
        return TextUtils.isEmpty(value) ? null : value.substring(0, value.lastIndexOf(","));
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.colorWhite));
        setOrientation(VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        int padding = DensityUtil.dip2px(context, 10);
        // The same 10 dp padding on every side is what calculateItemSize relies on when it doubles
        // the left padding.
        setPadding(padding, padding, padding, padding);
        addTitle();
        // The title is added before the grid, so it sits above it in this vertical layout.
        buildBar(layoutParams);

    }

    private void createUploadBtn() {
        // The button is sized with itemSize, which is why it is built in onSizeChanged and not in
        // the constructor.
        uploadBtn = new PictureItem(context, itemSize, PictureItem.TYPE_UPLOAD);
        uploadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the bar to be created with an Activity context.
                ImageUtils.showPictureSelector((Activity)context);
            }
        });
        // The button starts in the first cell, where it also returns once every picture is
        // removed.
        addItem(uploadBtn, 0, 0);
    }

    private void buildBar(LayoutParams layoutParams) {
        contentLayout = new GridLayout(context);
        contentLayout.setColumnCount(COL_COUNT);
        contentLayout.setRowCount(ROW_COUNT);
        layoutParams.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);
        contentLayout.setLayoutParams(layoutParams);
        addView(contentLayout);

    }

    /**
     * Call only after the first onSizeChanged, since the new cell uses itemSize and moveButton
     * uses uploadBtn.
     */
    public void addUploadView(String path) {
        //添加图片的总体逻辑
        PictureItem childView = new PictureItem(context, itemSize, PictureItem.TYPE_VIEW);
        childView.setOnDeleteListener(this); //cancel监听
        childView.setImageUpLoadListener(new PictureItem.ImageUpLoadListener() {
            @Override
            public void onLoadOver(PictureItem item) {
                //该监听得到网络图片的路径
                netImgs.put((int)item.getTag(), item.getImgPath());
                // The title counts finished uploads, so it can be lower than the number of cells
                // shown.
                updateTitle(netImgs.size());
            }

            @Override
            public void error(PictureItem item) {
                doRemove(item); //加载出现异常直接删除
            }
        });
        // Appends the cell to pictureItems, sets its tag to the new index and returns that index's
        // cell; a sixth picture gets index 5, row 1, column 1.
        ItemLocation newItemLocation = myLocationControl.createNewItemLocation(childView);
        addItem(childView, newItemLocation.getRow(), newItemLocation.getCol());
        // Must follow the location step, because moveButton reads the cell just given to the new
        // picture.
        moveButton();
        //给子项填充图片
        imgs.put((int) childView.getTag(), path); //维护本地Id与图片路径
        // The upload starts only after the tag and the imgs entry exist, since both upload
        // callbacks read the tag.
        childView.startUpload(path);
    }

    private void isDismissBtn(ItemLocation location) {
        // Row 2, column 0 is index 8, the ninth picture; any other latest cell, including the
        // (0,-1) left after every picture is removed, shows the button.
        if (location.getRow() == 2 && location.getCol() == 0) {
            uploadBtn.setVisibility(GONE);
        } else {
            uploadBtn.setVisibility(VISIBLE);
        }
    }

    private void moveButton() {
        // Visibility is decided from the latest picture's cell before the button is moved one cell
        // past it.
        isDismissBtn(myLocationControl.getCurrentLocation());
        ItemLocation location = myLocationControl.createUploadBtnLocation();
        moveItem(uploadBtn, location);

    }

    private void moveItem(PictureItem item, ItemLocation location) {
        // Fresh params replace the old ones, so a cell moved into column 0 loses the gap margin it
        // had in another column.
        GridLayout.LayoutParams layoutParams = getLocationParams(location.getRow(), location.getCol());
        layoutParams.setGravity(Gravity.CENTER);
        addGap(location.getCol(), layoutParams);
        item.setLayoutParams(layoutParams);
    }

    private void addItem(View childView, int rowPosition, int colPosition) {
        GridLayout.LayoutParams layoutParams = getLocationParams(rowPosition, colPosition);
        layoutParams.setGravity(Gravity.CENTER);
        addGap(colPosition, layoutParams);
        contentLayout.addView(childView, layoutParams);
    }

    private void addGap(int col, GridLayout.LayoutParams layoutParams) {
        // Column 0 gets no left margin, so four cells and three gaps fill the content width.
        if (col >= 1) {
            layoutParams.setMargins(maxGapSize, 0, 0, 0);
        }
    }

    @NonNull
    private GridLayout.LayoutParams getLocationParams(int rowPosition, int colPosition) {
        GridLayout.Spec rowSpec = GridLayout.spec(rowPosition);
        GridLayout.Spec colSpec = GridLayout.spec(colPosition);
        return new GridLayout.LayoutParams(rowSpec, colSpec);
    }

    private void removeItem(int deletePosition) {
        contentLayout.removeViewAt(deletePosition);
    }

    private void removeItem(View view) {
        contentLayout.removeView(view);
    }

    private void addTitle() {
        title = new TextView(context);
        title.setText(String.format("图片上传(0/%d)", MAX_ITEM));
        addView(title);
    }

    /**
     * Keeps the cell of the last picture and maps list indexes to cells row by row across
     * COL_COUNT columns.
     */
    private class MyLocationControl implements LocationControl {

        /**
         * Null only before the first picture; after removals it is recomputed from the list size.
         */
        private ItemLocation currentLocation = null;

        @Override
        public ItemLocation createUploadBtnLocation() {
            ItemLocation itemLocation;
            if (currentLocation == null) {
                itemLocation = new ItemLocation(0, 0);
            } else {
                // The button goes one cell past the last picture, wrapping to the next row after
                // column 3; a last picture at (0,3) gives (1,0).
                int preRow = currentLocation.getCol() == COL_COUNT - 1
                        ? currentLocation.getRow() + 1
                        : currentLocation.getRow();
                int preCol = (currentLocation.getCol() + 1) % COL_COUNT;
                // The count takes the one-based row and column; above MAX_ITEM the button goes to
                // (2,0). For the next cell (1,0) it is (2 - 1) * 1 + 1 = 2, so the button stays at
                // (1,0).
                if (location2positionCount(preRow + 1, preCol + 1) > MAX_ITEM) {
                    itemLocation = new ItemLocation(2, 0);
                } else {
                    itemLocation = new ItemLocation(preRow, preCol);
                }
            }
            return itemLocation;
        }

        @Override
        public ItemLocation createNewItemLocation(PictureItem newChild) {
            // The first picture gets index 0 and cell (0,0).
            if (currentLocation == null) {
                currentLocation = new ItemLocation(0, 0);
                markItem(newChild);
                return currentLocation;
            } else {
                int position = markItem(newChild);
                currentLocation = position2Location(position);
                return currentLocation;
            }
        }

        public ItemLocation getCurrentLocation() {
            return this.currentLocation;
        }

        private int markItem(PictureItem newChild) {
            // New cells always go to the end, so the tag equals the list size minus one.
            pictureItems.add(newChild);
            int position = pictureItems.size() - 1;
            newChild.setTag(position);
            return position;
        }

        //移动位置
        @Override
        public void reloadPosition(int deletePosition) {
            //更新pictureItems的tag
            for (int i = 0; i < pictureItems.size(); i++) {
                // Entries below deletePosition kept their index when pictureItems dropped one, so
                // only later cells are retagged.
                if (i >= deletePosition) {
                    pictureItems.get(i).setTag(i);
                }
            }
            //移动imgs、netImgs的key
            shiftKeys(imgs, deletePosition);
            shiftKeys(netImgs, deletePosition);
            // With no pictures left this is position -1, giving (0,-1), from which the button's
            // next cell works out to (0,0).
            currentLocation = position2Location(pictureItems.size() - 1);
        }

        //删除位置之后的key全部减一，保持原有顺序
        private void shiftKeys(LinkedHashMap<Integer, String> map, int deletePosition) {
            // Rebuilding into a new map keeps insertion order; the deleted key must already be
            // gone, or the key shifted down onto it would overwrite it. Keys 0, 2, 3 after
            // deleting 1 become 0, 1, 2.
            LinkedHashMap<Integer, String> shifted = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> values : map.entrySet()) {
                int position = values.getKey();
                shifted.put(position > deletePosition ? position - 1 : position, values.getValue());
            }
            map.clear();
            map.putAll(shifted);
        }

        //计算当前view所在的行与列
        @Override
        public ItemLocation position2Location(int position) {
            // Index 5 gives row 1, column 1; index 8 gives row 2, column 0.
            int col = position % COL_COUNT;
            int row = position / COL_COUNT;
            return new ItemLocation(row, col);
        }

        //ItemPosition从0开始
        public int location2positionCount(int row, int col) {
            return (row - 1) * col + 1;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onCancel(PictureItem pictureItem) {
        doRemove(pictureItem);
    }

    private void doRemove(PictureItem pictureItem) {
        // The tag is the cell's current index, kept up to date by earlier removals.
        int position = (int) pictureItem.getTag();
        removeItem(pictureItem);
        //删除图片
        pictureItems.remove(position);
        // Here the int is boxed and removed as a key, while pictureItems.remove above treats it as
        // an index; all three must drop the entry before reloadView shifts the rest.
        imgs.remove(position);
        netImgs.remove(position);
        //更新title
        updateTitle(netImgs.size());
        // Retags and shifts keys first, then moves every cell and the button into its new place.
        reloadView(position);
    }

    @Override
    public void onImageClick(PictureItem pictureItem) {
        openScaleView(pictureItem);
    }

    private void openScaleView(final PictureItem pictureItem) {
        List<ImageInfo> imageInfos = new ArrayList<>();
        //使用本地图片显示
        for (Map.Entry<Integer, String> values : imgs.entrySet()) {
            //key 为PictureItem的tag值
            ImageInfo info = new ImageInfo(values.getValue(), pictureItems.get(values.getKey()).getImageRect());
            imageInfos.add(info);
        }
        UpdateGalaryDialog dialog = new UpdateGalaryDialog(context, imageInfos, new UpdateGalaryDialog.OnDeleteButtonClick() {
            @Override
            public void onClick(int currentPosition) { //删除按钮
                // The dialog's page index can be used with pictureItems because the pages were
                // built in index order.
                doRemove(pictureItems.get(currentPosition));
            }
        });
        // Opens the gallery on the tapped picture.
        dialog.showCurrentPosition((int) pictureItem.getTag());
    }

    /**
     * Returns true when every picture has ended its upload, or when there are no pictures.
     */
    public boolean getItemLoadStatus() {
        for (PictureItem item : pictureItems) {
            if (!item.getIsloadOver()) {
                return false;
            }
        }
        return true;
    }

    private void updateTitle(int size) {
        // Shows finished uploads against MAX_ITEM, not the number of cells.
        title.setText(String.format("图片上传(%d/%d)", size, MAX_ITEM));
    }

    //刷新所有View的位置
    private void reloadView(int deletePosition) {
        // Must run before the loop so the tags already hold the new indexes the cells are moved
        // to.
        myLocationControl.reloadPosition(deletePosition);
        for (PictureItem pictureItem : pictureItems) {
            ItemLocation targetLocation = myLocationControl.position2Location((int) pictureItem.getTag());
            moveItem(pictureItem, targetLocation);
        }
        moveButton();
    }

}
