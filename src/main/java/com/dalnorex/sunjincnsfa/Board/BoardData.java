/*
 * Immutable holder for one board entry's ID, display name and URL, set once through the
 * constructor and read through getters; BoardListAdapter shows its name.
 */
package com.dalnorex.sunjincnsfa.Board;

public class BoardData {

	// 공지사항 ID
    private String mBoardId;
	// 공지사항 이름
    private String mBoardName;
	// 공지사항 URL
    private String mBoardUrl;
    
    public BoardData(String boardId, String boardName, String boardUrl) {
        super();
        mBoardId = boardId;
        mBoardName = boardName;
        mBoardUrl = boardUrl;
    }

	public String getBoardId() {
		return mBoardId;
	}

	public String getBoardName() {
		return mBoardName;
	}

	public String getBoardUrl() {
		return mBoardUrl;
	}
}
