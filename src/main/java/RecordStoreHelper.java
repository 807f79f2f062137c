/*
 * Wraps one named RMS record store. Each public method passes an operation code to doStoreOp,
 * which opens the store on first use with creation enabled, runs the operation and swallows any
 * exception. The store then stays open until close or delete, and any later call reopens or
 * recreates it.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
	/**
	 * 当前 RecordStore 的名称
	 */
	private String storeName;

	/**
	 * 当前操作的 RMS
	 */
	private RecordStore store;

	/**
	 * 当前存档的记录总数
	 */
	private int recordCount;

	public RecordStoreHelper(String storeName) {
		this.storeName = storeName;
		// 仅打开存档
		doStoreOp(0, null, 0, 0, 99);
	}

	/**
	 * 获得该 RMS 的内部记录数
	 */
	public final int getRecordCount() {
		// recordCount is refreshed only when op 0 succeeds, so after a failure the previous count
		// is returned.
		doStoreOp(0, null, 0, 0, 0);
		return recordCount;
	}

	public final void addRecord(byte[] buffer, int offset, int numBytes) {
		doStoreOp(0, buffer, offset, numBytes, 1);
	}

	public final void setRecord(int id, byte[] buffer, int offset, int numBytes) {
		doStoreOp(id, buffer, offset, numBytes, 4);
	}

	public final byte[] getRecord(int id) {
		// Returns null on failure.
		return doStoreOp(id, null, 0, 0, 3);
	}

	public final void close() {
		doStoreOp(0, null, 0, 0, 6);
	}

	public final void delete() {
		doStoreOp(0, null, 0, 0, 7);
	}

	/**
	 * op: 0 记录数, 1 添加, 2 删除记录, 3 读取, 4 写入, 6 关闭, 7 关闭并删除存档
	 */
	private byte[] doStoreOp(int id, byte[] buffer, int offset, int numBytes, int op) {
		// Close and delete skip the open step, so deleting never creates the store first.
		try {
			if (op == 7 || op == 6) {
				if (store != null) {
					store.closeRecordStore();
					store = null;
				}
				if (op == 7) {
					RecordStore.deleteRecordStore(storeName);
				}
				return null;
			}
			if (store == null) {
				store = RecordStore.openRecordStore(storeName, true);
			}
			switch (op) {
				case 4:
					store.setRecord(id, buffer, offset, numBytes);
					break;
				case 3:
					return store.getRecord(id);
				case 0:
					recordCount = store.getNumRecords();
					break;
				case 1:
					store.addRecord(buffer, offset, numBytes);
					break;
				case 2:
					store.deleteRecord(id);
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
		return null;
	}
}
