package com.taltatro.ftp;

import com.taltatro.exception.FtpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Wraps one FTPClient for one FTP setting; every public transfer method connects on demand through
 * connectFtp.
 */
public class FTPUtil {

	private FTPClient ftpClient;
	private FTP ftp;

	public FTPUtil(FTP ftp){
		this.ftp = ftp;
		ftpClient = new FTPClient();
	}

	/**
	 * Returns true at once when already connected. A failed login disconnects before throwing, so
	 * the next call starts a fresh connection. A null port falls back to the default FTP port.
	 */
	public boolean connectFtp() throws IOException{
		if(ftpClient.isConnected()){
			return true;
		}
		if(ftp.getPort() == null){
			ftpClient.connect(ftp.getIp(), FTPClient.DEFAULT_PORT);
		}else{
			ftpClient.connect(ftp.getIp(), ftp.getPort());
		}
		if(!ftpClient.login(ftp.getUserName(), ftp.getPassword())){
			ftpClient.disconnect();
			StringBuffer error = new StringBuffer(getClass().getName()).append(".connectFtp throw IOException： Login fail!");
			throw new FtpException(error.toString());
		}
		// Binary mode is set after login so file bytes are sent unchanged.
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		return true;
	}

	public void closeFtp() throws IOException{
		if(ftpClient != null && ftpClient.isConnected()){
			ftpClient.logout();
			ftpClient.disconnect();
		}
	}
	
	public void uploadFile(File file) throws UnsupportedEncodingException, IOException{
		if(connectFtp()){
			if(file.isDirectory()){
				// The name is encoded as GBK and the bytes are reread as ISO-8859-1, so each GBK
				// byte reaches the control channel as one unchanged byte.
				ftpClient.makeDirectory(new String(file.getName().getBytes("GBK"),"ISO-8859-1"));
				ftpClient.changeWorkingDirectory(new String(file.getName().getBytes("GBK"),"ISO-8859-1"));
				String[] files = file.list();
				for(String path : files){
					StringBuffer tempPath = new StringBuffer(file.getPath()).append(File.separator).append(path);
					File f = new File(tempPath.toString());
					if(f.isDirectory()){
						uploadFile(f);
					}else{
						InputStream is = new FileInputStream(f);
						boolean stored = ftpClient.storeFile(new String(f.getName().getBytes("GBK"),"ISO-8859-1"), is);
						is.close();
						if(!stored){
							StringBuffer error = new StringBuffer(getClass().getName()).append(".uploadFile throw IOException： Upload file fail!");
							throw new FtpException(error.toString());
						}
					}
				}
				// Returning to the parent keeps later siblings in the remote directory that was
				// current before the recursion.
				ftpClient.changeToParentDirectory();
			}else{
				InputStream is = new FileInputStream(file);
				boolean stored = ftpClient.storeFile(new String(file.getName().getBytes("GBK"),"ISO-8859-1"), is);
				is.close();
				if(!stored){
					StringBuffer error = new StringBuffer(getClass().getName()).append(".uploadFile throw IOException： Upload file fail!");
					throw new FtpException(error.toString());
				}
			}
		}
	}
	
	public boolean downloadFile(String localDirectory, String filePath) throws IOException{
		if(connectFtp()){
			FTPFile[] files = null;
			// Backslashes become "/". The path must hold a "/", since substring(0, -1) throws. For
			// example, "a\b\c.txt" gives directory "a/b" and name "c.txt".
			filePath = filePath.replaceAll("\\\\", "/");
			String remoteDirectory = filePath.substring(0,filePath.lastIndexOf("/"));
			String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
			if (ftpClient.changeWorkingDirectory(remoteDirectory)) {
				ftpClient.setControlEncoding("GBK");
				files = ftpClient.listFiles();
				for (FTPFile ftpFile : files) {
					try {
						if (ftpFile.getName().equals(fileName)) {
							return downloadFile(ftpFile, localDirectory, remoteDirectory);
						}
					} catch (Exception e) {
						StringBuffer error = new StringBuffer(getClass().getName()).append(".downloadFile throw IOException： Download file fail!");
						throw new FtpException(error.toString());
					}
				}
			}
		}
		// Reached when the login yields no connection, when the remote directory is missing, or
		// when no entry matches the name.
		throw new FileNotFoundException("Remote file not found!");
		
	}
	
	/**
	 * Returns the number of files downloaded, including subdirectories. It returns -1 when some
	 * entry failed and none was downloaded, and -100 when nothing failed and nothing was
	 * downloaded.
	 */
	public int download(String localDirectory, String remoteDirectory) throws IOException{
		int result = 0;
		boolean flag = false;
		if(connectFtp()){
			FTPFile[] files = null;
			if (ftpClient.changeWorkingDirectory(remoteDirectory)) {
				ftpClient.setControlEncoding("GBK");
				// The absolute path is kept so child paths, and the return after each recursion,
				// do not depend on a relative working directory.
				remoteDirectory = ftpClient.printWorkingDirectory();
				files = ftpClient.listFiles();
				for (FTPFile ftpFile : files) {
					try {
						int sonFileNum = 0; 
						// Directory names holding "." are not recursed into, which excludes "."
						// and "..". They fall to downloadFile, which returns false for non-files.
						if(ftpFile.isDirectory() && ftpFile.getName().indexOf(".") == -1){
							StringBuffer tempLocalDirectory = new StringBuffer(localDirectory).append(File.separator).append(ftpFile.getName());
							StringBuffer tempRemoteDirectory = new StringBuffer(remoteDirectory).append("/").append(ftpFile.getName());
							File file = new File(tempLocalDirectory.toString());
							file.mkdirs();
							sonFileNum = download(tempLocalDirectory.toString(), tempRemoteDirectory.toString());
							ftpClient.changeWorkingDirectory(remoteDirectory);
						}else if(downloadFile(ftpFile, localDirectory, remoteDirectory)){
							result ++;
						}
						// Negative codes from a subdirectory (-1, -100) count as 0.
						result = result + Math.max(sonFileNum, 0);
					} catch (Exception e) {
						e.printStackTrace();
						flag = true;
					}
				}
			}
		}
		if(flag && result == 0){
			return -1;
		}else if(!flag && result == 0){
			return -100;
		}
		return result;
	}

	/**
	 * Returns false for non-files, for names that escape localDirectory and for local files that
	 * already exist, which are never overwritten. A name holding "?" is skipped but still returns
	 * true.
	 */
	private boolean downloadFile(FTPFile file, String localDirectory, String remoteDirectory) throws IOException {
		if (file.isFile()) {
			if(file.getName().indexOf("?") == -1){
				OutputStream os = null;
				File localFile = new File(localDirectory+File.separator+file.getName());
				if(!isInsideDirectory(localFile, localDirectory)){
					return false;
				}
				if(localFile.exists()){
					return false;
				}
				os = new FileOutputStream(localFile);
				boolean retrieved = ftpClient.retrieveFile(file.getName(), os);
				if (os != null) {
					os.close();
				}
				if (!retrieved) {
					// The partial local file is removed before throwing.
					localFile.delete();
					StringBuffer error = new StringBuffer(getClass().getName()).append(".downloadFile throw IOException： Download file fail!");
					throw new FtpException(error.toString());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Canonical paths resolve ".." and links. A target equal to the base itself is rejected.
	 */
	private boolean isInsideDirectory(File localFile, String localDirectory) throws IOException {
		File base = new File(localDirectory + File.separator).getCanonicalFile();
		File target = localFile.getCanonicalFile();
		return target.toPath().startsWith(base.toPath()) && !target.equals(base);
	}
	
}
